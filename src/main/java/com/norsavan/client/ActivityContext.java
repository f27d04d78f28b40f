/*
 * Process-wide singleton that hands objects to a screen by its class. Each class key owns a stack:
 * put pushes and get(Class) pops, so the last object put is the first one taken.
 */
package com.norsavan.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Stack;

public class ActivityContext
{

  public static ActivityContext get()
  {
    return instance;
  }
  
  public void put(Class<? extends Context> ctx, Object data) {
    Stack<Object> s = map.get(ctx);
    if(s == null) {
      s = new Stack<Object>();
      map.put(ctx, s);
    }
    
    s.push(data);
    
  }
  
  public Object get(Class<? extends Context> cls) {
    Object ret = null;
    
    Stack<Object> s = map.get(cls);
    if(s == null || s.size() ==0) {
      return null;
    }
    
    ret = s.pop();
    // Empty stacks are removed. After putting x and then y for one class, successive calls return
    // y, then x, then null.
    if(s.size() == 0)
      map.remove(cls);
    
    return ret;
  }
  
  private static ActivityContext instance = new ActivityContext();

  private ActivityContext()
  {
  }

  public HashMap<Class<? extends Context>, Stack<Object> > map = new HashMap<Class<? extends Context>, Stack<Object> >();
}
