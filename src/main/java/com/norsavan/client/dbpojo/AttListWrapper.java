/*
 * Serializable holder for an attachment list; it keeps the caller's list reference, so later
 * changes to that list show through getAttList.
 */
package com.norsavan.client.dbpojo;

import java.io.Serializable;
import java.util.List;

public class AttListWrapper implements Serializable {
    private static final long serialVersionUID = 8831569227738018781L;
    private List<Attachment> attList;

    public AttListWrapper(List<Attachment> _attList) {
        attList = _attList;
    }

    public List<Attachment> getAttList() {
        return attList;
    }

}
