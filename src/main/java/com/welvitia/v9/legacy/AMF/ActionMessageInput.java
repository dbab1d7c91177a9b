/*
 * Object reader contract that can be given a new input stream, reset, and attached to a debug
 * trace.
 */
package com.welvitia.v9.legacy.AMF;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public interface ActionMessageInput extends ObjectInput {
	public void setInputStream(InputStream in);
	public void reset();
	public void setDebugTrace(AmfTrace debugTrace);
	public Object readObject() throws ClassNotFoundException, IOException;
}
