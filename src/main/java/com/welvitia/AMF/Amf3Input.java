package com.welvitia.AMF;

import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads AMF3 values from a stream, as the HEEB table of contents stores them.
 * <ul>
 * <li>undefined and null give null, false and true a Boolean, integer an Integer (signed 29 bits),
 * double a Double, string a String, date a Date and byte array a byte[];
 * <li>an array with no associative part gives an ArrayList of its items; an array with named
 * entries gives an ASObject holding them, the dense items under their index ("0", "1", ...);
 * <li>an object gives an ASObject of its sealed then dynamic members, typed with its class name
 * when it has one; the externalizable flex.messaging.io.ArrayCollection gives a
 * FlexClassArrayCollection.
 * </ul>
 * Strings, objects and traits already read can be referenced again later in the stream; the three
 * reference tables live until reset() is called.
 */
public class Amf3Input implements ActionMessageInput
{
	static final int UNDEFINED_TYPE = 0;
	static final int NULL_TYPE = 1;
	static final int FALSE_TYPE = 2;
	static final int TRUE_TYPE = 3;
	static final int INTEGER_TYPE = 4;
	static final int DOUBLE_TYPE = 5;
	static final int STRING_TYPE = 6;
	static final int DATE_TYPE = 8;
	static final int ARRAY_TYPE = 9;
	static final int OBJECT_TYPE = 10;
	static final int BYTEARRAY_TYPE = 12;

	static final String ARRAY_COLLECTION = "flex.messaging.io.ArrayCollection";

	private DataInputStream in;
	private AmfTrace trace;

	private final List<String> stringTable = new ArrayList<String>();
	private final List<Object> objectTable = new ArrayList<Object>();
	private final List<Traits> traitsTable = new ArrayList<Traits>();

	/**
	 * Class description shared by every object written with the same traits.
	 */
	static class Traits
	{
		String className;
		boolean dynamic;
		boolean externalizable;
		List<String> members = new ArrayList<String>();
	}

	public Amf3Input()
	{
	}

	@Override
	public void setInputStream(InputStream stream)
	{
		in = new DataInputStream(stream);
	}

	@Override
	public void reset()
	{
		stringTable.clear();
		objectTable.clear();
		traitsTable.clear();
	}

	@Override
	public void setDebugTrace(AmfTrace trace)
	{
		this.trace = trace;
	}

	/**
	 * Reads one value: a type marker, then the value. Throws EOFException at the end of the stream.
	 */
	@Override
	public Object readObject() throws ClassNotFoundException, IOException
	{
		int type = in.readUnsignedByte();
		Object value;
		switch (type)
		{
			case UNDEFINED_TYPE:
			case NULL_TYPE:
				value = null;
				break;
			case FALSE_TYPE:
				value = Boolean.FALSE;
				break;
			case TRUE_TYPE:
				value = Boolean.TRUE;
				break;
			case INTEGER_TYPE:
				// The 29 bits are sign extended: 0x1FFFFFFF reads as -1.
				value = Integer.valueOf((readUInt29() << 3) >> 3);
				break;
			case DOUBLE_TYPE:
				value = Double.valueOf(in.readDouble());
				break;
			case STRING_TYPE:
				value = readString();
				break;
			case DATE_TYPE:
				value = readDate();
				break;
			case ARRAY_TYPE:
				value = readArray();
				break;
			case OBJECT_TYPE:
				value = readScriptObject();
				break;
			case BYTEARRAY_TYPE:
				value = readByteArray();
				break;
			default:
				throw new IOException("Unsupported AMF3 type " + type);
		}
		if (trace != null)
		{
			trace.write(type + ": " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : String.valueOf(value)));
		}
		return value;
	}

	/**
	 * Variable length unsigned integer: up to three bytes of 7 bits, each with its high bit set
	 * when another byte follows, then a last byte of 8 bits. 0x81 0x00 reads as 128.
	 */
	int readUInt29() throws IOException
	{
		int result = 0;
		for (int i = 0; i < 3; i++)
		{
			int b = in.readUnsignedByte();
			if ((b & 0x80) == 0)
			{
				return (result << 7) | b;
			}
			result = (result << 7) | (b & 0x7F);
		}
		return (result << 8) | in.readUnsignedByte();
	}

	/**
	 * The empty string is never put in the reference table.
	 */
	String readString() throws IOException
	{
		int ref = readUInt29();
		if ((ref & 1) == 0)
		{
			return stringTable.get(ref >> 1);
		}
		int length = ref >> 1;
		if (length == 0)
		{
			return "";
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		String value = new String(bytes, "UTF-8");
		stringTable.add(value);
		return value;
	}

	Object readDate() throws IOException
	{
		int ref = readUInt29();
		if ((ref & 1) == 0)
		{
			return objectTable.get(ref >> 1);
		}
		Date date = new Date((long) in.readDouble());
		objectTable.add(date);
		return date;
	}

	/**
	 * The array is put in the reference table before its items are read, so an item may refer back
	 * to it.
	 */
	Object readArray() throws ClassNotFoundException, IOException
	{
		int ref = readUInt29();
		if ((ref & 1) == 0)
		{
			return objectTable.get(ref >> 1);
		}
		int length = ref >> 1;
		String name = readString();
		if (name.length() == 0)
		{
			ArrayList<Object> list = new ArrayList<Object>(length);
			objectTable.add(list);
			for (int i = 0; i < length; i++)
			{
				list.add(readObject());
			}
			return list;
		}

		ASObject map = new ASObject();
		objectTable.add(map);
		while (name.length() > 0)
		{
			map.put(name, readObject());
			name = readString();
		}
		for (int i = 0; i < length; i++)
		{
			map.put(String.valueOf(i), readObject());
		}
		return map;
	}

	Object readScriptObject() throws ClassNotFoundException, IOException
	{
		int ref = readUInt29();
		if ((ref & 1) == 0)
		{
			return objectTable.get(ref >> 1);
		}
		Traits traits = readTraits(ref);

		if (traits.externalizable)
		{
			if (!ARRAY_COLLECTION.equals(traits.className))
			{
				throw new ClassNotFoundException(traits.className);
			}
			Externalizable collection = new FlexClassArrayCollection();
			objectTable.add(collection);
			collection.readExternal(this);
			return collection;
		}

		ASObject object = traits.className.length() == 0 ? new ASObject() : new ASObject(traits.className);
		objectTable.add(object);
		for (String member : traits.members)
		{
			object.put(member, readObject());
		}
		if (traits.dynamic)
		{
			for (String name = readString(); name.length() > 0; name = readString())
			{
				object.put(name, readObject());
			}
		}
		return object;
	}

	/**
	 * ref is the object header already read: bit 1 clear means a traits reference (index ref >> 2);
	 * otherwise bit 2 is the externalizable flag, bit 3 the dynamic flag and ref >> 4 the number of
	 * sealed member names that follow the class name.
	 */
	Traits readTraits(int ref) throws IOException
	{
		if ((ref & 3) == 1)
		{
			return traitsTable.get(ref >> 2);
		}
		Traits traits = new Traits();
		traits.externalizable = (ref & 4) == 4;
		traits.dynamic = (ref & 8) == 8;
		traits.className = readString();
		if (!traits.externalizable)
		{
			int count = ref >> 4;
			for (int i = 0; i < count; i++)
			{
				traits.members.add(readString());
			}
		}
		traitsTable.add(traits);
		return traits;
	}

	byte[] readByteArray() throws IOException
	{
		int ref = readUInt29();
		if ((ref & 1) == 0)
		{
			return (byte[]) objectTable.get(ref >> 1);
		}
		byte[] bytes = new byte[ref >> 1];
		in.readFully(bytes);
		objectTable.add(bytes);
		return bytes;
	}

	// ObjectInput and DataInput: plain big-endian reads on the same stream

	@Override
	public int read() throws IOException
	{
		return in.read();
	}

	@Override
	public int read(byte[] bytes) throws IOException
	{
		return in.read(bytes);
	}

	@Override
	public int read(byte[] bytes, int offset, int length) throws IOException
	{
		return in.read(bytes, offset, length);
	}

	@Override
	public long skip(long n) throws IOException
	{
		return in.skip(n);
	}

	@Override
	public int available() throws IOException
	{
		return in.available();
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}

	@Override
	public void readFully(byte[] bytes) throws IOException
	{
		in.readFully(bytes);
	}

	@Override
	public void readFully(byte[] bytes, int offset, int length) throws IOException
	{
		in.readFully(bytes, offset, length);
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		return in.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return in.readBoolean();
	}

	@Override
	public byte readByte() throws IOException
	{
		return in.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		return in.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException
	{
		return in.readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		return in.readUnsignedShort();
	}

	@Override
	public char readChar() throws IOException
	{
		return in.readChar();
	}

	@Override
	public int readInt() throws IOException
	{
		return in.readInt();
	}

	@Override
	public long readLong() throws IOException
	{
		return in.readLong();
	}

	@Override
	public float readFloat() throws IOException
	{
		return in.readFloat();
	}

	@Override
	public double readDouble() throws IOException
	{
		return in.readDouble();
	}

	@SuppressWarnings("deprecation")
	@Override
	public String readLine() throws IOException
	{
		return in.readLine();
	}

	@Override
	public String readUTF() throws IOException
	{
		return in.readUTF();
	}
}
