/*
 * Makes skip keep going until n bytes are passed. When the wrapped stream skips nothing, one byte
 * is read to tell a stall from end of stream.
 */
package com.mivorio.dev128364.app319852;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyInputStream extends FilterInputStream {
	public SkipFullyInputStream(InputStream is) {
		super(is);
	}
	@Override public final long skip(long n) throws IOException {
		long skipped = 0;
		long skipHere;
		while (skipped < n) {
			skipHere = this.in.skip(n - skipped);
			if (skipHere == 0) {
				skipHere = (this.read() < 0) ? 0 : 1;
				if(skipHere == 0) {
					break;
				}
			}
			skipped += skipHere;
		}
		// Can be less than n only at end of stream.
		return skipped;
	}
}
