package com.welvitia.AMF;

/**
 * Debug trace of an AMF read: the reader given one through setDebugTrace writes one line per
 * value it decodes, in reading order.
 */
public class AmfTrace
{
	private final StringBuilder lines = new StringBuilder();

	public void write(String line)
	{
		lines.append(line).append('\n');
	}

	@Override
	public String toString()
	{
		return lines.toString();
	}
}
