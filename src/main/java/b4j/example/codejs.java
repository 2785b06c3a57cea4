/*
 * The program's code module of helpers: base64 object serialization for the settings and project
 * rows, random ids, and the simple text encryption of the user id in us.dat. All members are static.
 */
package b4j.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public class codejs {

	private static SecureRandom _rnd = null;

	public static String _process_globals() throws Exception {
		_rnd = new SecureRandom();
		return "";
	}

	/**
	 * Serializes a Map or List object, with the maps, lists, texts and numbers inside it, to base64.
	 */
	public static String _objecttobase64(Object _obj) throws Exception {
		ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream _out = new ObjectOutputStream(_bytes)) {
			_out.writeObject(_obj);
		}
		return Base64.getEncoder().encodeToString(_bytes.toByteArray());
	}

	/**
	 * Gives back the object that _objecttobase64 turned into the text.
	 */
	public static Object _base64toobject(String _text) throws Exception {
		try (ObjectInputStream _in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(_text)))) {
			return _in.readObject();
		}
	}

	public static boolean _isvalidbase64(String _text) throws Exception {
		if (_text == null || _text.length() == 0) {
			return false;
		}
		try {
			Base64.getDecoder().decode(_text);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * A random text of the given length drawn from the character classes that are switched on.
	 */
	public static String _randomstring(int _length, boolean _uppercase, boolean _lowercase, boolean _digits) throws Exception {
		String _chars = (_uppercase ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "") + (_lowercase ? "abcdefghijklmnopqrstuvwxyz" : "") + (_digits ? "0123456789" : "");
		StringBuilder _sb = new StringBuilder();
		for (int _i = 0; _i < _length && _chars.length() > 0; _i++) {
			_sb.append(_chars.charAt(_rnd.nextInt(_chars.length())));
		}
		return _sb.toString();
	}

	/**
	 * Each character of the text is XORed with the key's characters in turn, and the result is
	 * written as base64 so that the file holds plain ASCII.
	 */
	public static String _encrypttextsimple(String _text, String _key) throws Exception {
		return Base64.getEncoder().encodeToString(_xorwithkey(_text.getBytes(StandardCharsets.UTF_8), _key));
	}

	public static String _decrypttextsimple(String _text, String _key) throws Exception {
		return new String(_xorwithkey(Base64.getDecoder().decode(_text.trim()), _key), StandardCharsets.UTF_8);
	}

	private static byte[] _xorwithkey(byte[] _data, String _key) throws Exception {
		byte[] _k = _key.getBytes(StandardCharsets.UTF_8);
		for (int _i = 0; _i < _data.length; _i++) {
			_data[_i] = (byte) (_data[_i] ^ _k[_i % _k.length]);
		}
		return _data;
	}
}
