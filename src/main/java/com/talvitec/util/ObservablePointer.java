/*
 * Holds one reference and notifies observers only when a different object, compared by identity,
 * is set.
 */
package com.talvitec.util;

import java.util.Observable;

public class ObservablePointer extends Observable{
  public Object value = null;

  public final void setValue(Object newValue){
    if(newValue!=value) {
      Object old=value;
      setChanged();
      value = newValue;
      // Observers receive the previous value as the argument and read the new one from value.
      notifyObservers(old);
    }
  }
  public final void update(Object newValue){
    setValue(newValue);
  }
}
