package com.mivorio.dev128364.app319852;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops whatever comes before the feed's first '<' (a byte order mark, blank lines), which XML
 * parsers reject before the declaration.
 */
final class FeedInputStream extends FilterInputStream
{
	private boolean started = false;

	FeedInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public final int read() throws IOException
	{
		int c = super.read();
		while (!started && c != -1 && c != '<')
		{
			c = super.read();
		}
		started = true;
		return c;
	}

	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException
	{
		if (!started && length > 0)
		{
			int c = read();
			if (c == -1)
			{
				return -1;
			}
			buffer[offset] = (byte) c;
			int n = super.read(buffer, offset + 1, length - 1);
			return (n <= 0) ? 1 : n + 1;
		}
		return super.read(buffer, offset, length);
	}
}
