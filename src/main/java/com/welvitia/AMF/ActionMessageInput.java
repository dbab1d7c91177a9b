/*
 * ObjectInput extended for AMF decoding: callers set the source stream and then call readObject.
 * ASObject.readFromBuff calls reset before giving it a second stream.
 */
package com.welvitia.AMF;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public abstract interface ActionMessageInput extends ObjectInput
  {
    public abstract void setInputStream(InputStream paramInputStream);
    
    public abstract void reset();
    
    public abstract void setDebugTrace(AmfTrace paramAmfTrace);
    
    public abstract Object readObject()
      throws ClassNotFoundException, IOException;
  }
