/*
 * An ArrayList that serializes itself as one array object. writeExternal writes its elements as an
 * Object[], and readExternal reads one object back and replaces the list contents with it, so both
 * sides of the stream exchange plain arrays rather than the list itself.
 */
package com.welvitia.AMF;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;

public class FlexClassArrayCollection extends ArrayList implements Externalizable {
   private static final long serialVersionUID = 8037277879661457358L;

   public FlexClassArrayCollection() {
   }

   public FlexClassArrayCollection(Collection c) {
      super(c);
   }

   public FlexClassArrayCollection(int capacity) {
      super(capacity);
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      Object data = in.readObject();
      // A Collection is first turned into an array, and a null passes the cast and clears the
      // list. Any other non-array object makes the cast throw ClassCastException.
      data = data instanceof Collection
         ? ((Collection) data).toArray()
         : data;
      setSource((Object[]) data);
  }

   public void setSource(Object[] sourceData) {
      if (sourceData != null) {
         if(this.size() > 0) {
            this.clear();
         }

         for (int i = 0; i < sourceData.length; i++) {
            this.add(sourceData[i]);
         }
      }
      else {
         this.clear();
      }
   }

   public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(getSource());
   }

   public Object [] getSource() {
        return this.toArray();
   }

   /**
    * Unlike setSource(Object[]), this overload appends to the current elements without clearing
    * them first.
    */
   public void setSource(Collection sourceData) {
       this.addAll(sourceData);
   }
}
