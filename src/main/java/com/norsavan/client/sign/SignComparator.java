/*
 * Orders signatures by id from highest to lowest; for example, ids 5 and 3 give -1, so 5 sorts
 * first.
 */
package com.norsavan.client.sign;

import com.norsavan.client.dbpojo.Signature;

import java.util.Comparator;

public class SignComparator implements Comparator<Object>
{
    @Override
    public int compare(Object left, Object right)
    {
        Signature leftSig = (Signature) left;
        Signature rightSig = (Signature) right;
        return leftSig.getId() > rightSig.getId() ? -1
                : (leftSig.getId() == rightSig.getId() ? 0 : 1);
    }

}
