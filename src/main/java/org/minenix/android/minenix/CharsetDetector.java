package org.minenix.android.minenix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Finds the first of the given charsets that decodes a whole file without errors.
 */
public class CharsetDetector {

	public Charset detectCharset(File f, String[] charsetNames) {
		for (String charsetName : charsetNames) {
			Charset charset = Charset.forName(charsetName);
			if (decodesWholeFile(f, charset)) {
				return charset;
			}
		}
		return null;
	}

	private boolean decodesWholeFile(File f, Charset charset) {
		CharsetDecoder decoder = charset.newDecoder();
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		byte[] buffer = new byte[8192];
		// Room for one read plus the bytes of a sequence left incomplete by the previous one.
		ByteBuffer in = ByteBuffer.allocate(buffer.length * 2);
		CharBuffer out = CharBuffer.allocate(buffer.length);
		try {
			InputStream input = new FileInputStream(f);
			try {
				int read;
				while ((read = input.read(buffer)) != -1) {
					in.put(buffer, 0, read);
					in.flip();
					decode(decoder, in, out, false);
					in.compact();
				}
				in.flip();
				decode(decoder, in, out, true);
				out.clear();
				decoder.flush(out);
				return true;
			} finally {
				input.close();
			}
		} catch (CharacterCodingException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	// Decoded characters are thrown away, only errors matter.
	private void decode(CharsetDecoder decoder, ByteBuffer in, CharBuffer out, boolean endOfInput)
			throws CharacterCodingException {
		CoderResult result;
		do {
			out.clear();
			result = decoder.decode(in, out, endOfInput);
			if (result.isError()) {
				result.throwException();
			}
		} while (result.isOverflow());
	}
}
