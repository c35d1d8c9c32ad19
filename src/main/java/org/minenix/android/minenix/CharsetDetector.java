package org.minenix.android.minenix;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Finds the first of the given charsets that decodes a whole file without errors.
 */
public class CharsetDetector {

	public Charset detectCharset(File f, String[] charsetNames) {
		byte[] bytes = new byte[(int) f.length()];
		try {
			DataInputStream input = new DataInputStream(new FileInputStream(f));
			try {
				input.readFully(bytes);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			return null;
		}
		for (String charsetName : charsetNames) {
			Charset charset = Charset.forName(charsetName);
			try {
				// A new decoder reports malformed and unmappable input instead of replacing it.
				charset.newDecoder().decode(ByteBuffer.wrap(bytes));
				return charset;
			} catch (CharacterCodingException e) {
				// Try the next charset.
			}
		}
		return null;
	}
}
