import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Simple INI-style configuration read from a resource.
 */

public class IniConfig {

	/**
	 * Variables for data.
	 */
	public Hashtable sections = new Hashtable();
	public StringBuffer textBuffer = new StringBuffer();
	public String loadedText = null;

	/**
	 * Constructor
	 */
	public IniConfig() {
	}
	/**
	 * Creates a IniConfig from the specified filename
	 * @param midlet the MIDlet in which this configuration is creating
	 * @param fileName the name of the file to load
	 * @throws IOException of the file could not be loaded
	 */
	public IniConfig(MIDlet midlet, String fileName) throws IOException {
		this.load(midlet, fileName);
	}

	/**
	 * Loads a configuration from the specified file
	 * @param midlet the MIDlet in which this configuration is loading
	 * @param fileName the name of the file to load
	 * @throws IOException of the file could not be loaded
	 */
	public void load(MIDlet midlet, String fileName) throws IOException  {

		int base = 0;
		int offset =0;
		int nlIndex = 0;
		String sectionName = null;
		Vector entry = new Vector();

		/**
		 * Read and parse the data.
		 */
		String text = readUtf8(fileName);
		// Parses "[name]" headers followed by entry lines. Blank lines and lines before the first
		// header are skipped. A section with no entries is never stored. A repeated section name
		// replaces the earlier one.
		while(true) {
			base = text.indexOf("\n",base);

			// A carriage return before the newline is dropped, so CRLF and LF line ends both work.
			nlIndex = (base == -1 ? text.length()     : (base > offset && text.charAt(base - 1) == '\r' ? base - 1 : base));
			String currentLine = text.substring( offset, nlIndex );

			// The final line has no newline, so it is added here before the last section is
			// flushed.
			if((base == -1) && (sectionName != null) && (currentLine != null) && (currentLine.trim().length() > 0)){
				entry.addElement(currentLine);
			}
			if( (currentLine.startsWith("[") && currentLine.endsWith("]")) ||
					(base == -1) ){

				if((sectionName != null) && (entry.size() > 0)){
					String[] array = new String[entry.size()];
					entry.copyInto(array);

					sections.put(sectionName, array);
					entry = new Vector();
				}
				if(base == -1) return;

				sectionName = currentLine.substring(1, currentLine.length()-1);
				entry = new Vector();
			}
			else{
				if((sectionName != null) && (currentLine != null) && (currentLine.trim().length() > 0)){
					entry.addElement(currentLine);
				}
			}
			// Steps past the newline so the next line starts just after it.
			base++;
			offset = base;
		}
	}
	
	/**
	 * Reads a resource as UTF-8 text, falling back to the platform charset
	 * when the data is not valid UTF-8.
	 */

	public String readUtf8(String resource) throws IOException {
		/**
		 * Get the bytes.
		 */
		byte[] bytes = readResourceBytes(resource);
		if (bytes == null) {
			throw new IOException("resource not found: " + resource);
		}

		/**
		 * Now convert to char.
		 */
		int length = bytes.length;
		char[] chars = new char[length];
		int n = 0;
		int len = 0;
		while (n < length) {
			int c = bytes[n] & 0xFF;
			// Decodes 1 to 3 byte sequences. For example, C3 A9 gives (0x03 << 6) | 0x29 = U+00E9.
			// Stray continuation bytes, 4-byte lead bytes or a truncated sequence make the whole
			// resource decode with the platform charset instead, and that text skips the '['
			// stripping below.
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				n++;
				chars[len++] = (char) c;
				break;
			case 12:
			case 13:
				n += 2;
				if (n > length) return new String(bytes,0,length);
				byte byteC = bytes[n - 1];
				if ((byteC & 0xC0) != 0x80) return new String(bytes,0,length);
				chars[len++] = (char) (((c & 0x1F) << 6) | (byteC & 0x3F));
				break;
			case 14:
				n += 3;
				if (n > length) return new String(bytes,0,length);
				byte byteB = bytes[n - 2];
				byteC = bytes[n - 1];
				if ((byteB & 0xC0) != 0x80 || (byteC & 0xC0) != 0x80) return new String(bytes,0,length);
				chars[len++] = (char) (((c & 0x0F) << 12) | ((byteB & 0x3F) << 6) | ((byteC & 0x3F) << 0));
				break;
			default:
				return new String(bytes,0,length);
			}
		}
		
		/*
		 * Cut the string off at its actual size.
		 * Strip everything before the first '['. Should eliminate BOM mark.
		 */
		int offset = 0;
		// If there is no '[' at all, offset reaches len and the result is an empty string.
		while (offset < len) {
			if (chars[offset] != '[') {
				offset++;
			}
			else {
				break;
			}
		}
		String content = new String(chars, offset, len - offset);
		
		/**
		 * Return result.
		 */
		return content;

    }

	/**
	 * Reads all bytes from a resource.
	 *
	 * @param resource name of the resource
	 * @return a bytes from the resource, or {@code null}
	 */
	public byte[] readResourceBytes(String resource) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] bytes = null;
		try {
			in = getClass().getResourceAsStream(resource);
			if (in != null) {
				out = new ByteArrayOutputStream();
				int b;
				b = in.read();
				while (b >= 0) {
					out.write(b);
					b = in.read();
				}
				bytes = out.toByteArray();

			}
		} catch (Exception ex) {
			bytes = null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex) {
			}
			try {
				if (out != null) out.close();
			} catch (Exception ex) {
			}
		}
		return bytes;
	}

	/**
	 * Returns the configuration value as a string associated with the key
	 * @param key the search key
	 * @return the value associated with the key
	 */
	public String getValue(String key) {
		try{
			if (key == null)
				throw new NullPointerException("key is null");

			// "section.key" is split at the first dot. A key without a dot returns item 0 of the
			// section with that name.
			if(key.indexOf(".") == -1)
				return getValueAt( key, 0);

			String sectionName = key.substring(0, key.indexOf("."));
			String keyName = key.substring(
					key.indexOf(".") + 1, key.length() );

			// Lookups return marker strings such as "null: " or "error: " plus the key, never
			// null, so callers cannot test for null.
			if (sections.get( sectionName ) == null){
				return "null: "+key;
			}

			String[] section = (String[])( sections.get( sectionName ) );
			int i;

			for (i = 0; i < section.length; i++) {
				if(section[i].indexOf("=") == -1)
					continue;

				String tempKey = section[i].substring( 0, section[i].
						indexOf("="));

				// The text before the first '=' is trimmed and compared case-sensitively, and the
				// first match wins. The value after the first '=' may itself contain '='.
				if (tempKey.trim().equals( keyName ) ) {
					break;
				}
			}
			if (i == section.length)
				return "null: "+key;
			else
				return section[i].substring( section[i].indexOf("=") + 1,
						section[i].length()).trim();
		}
		catch(Exception e){
			return "error: "+key;
		}
	}

	/**
	 * Returns the specified item from a key in the configuration file
	 * @param key the search key
	 * @param itemIndex the index of the item for the specified key
	 * @return the value of the specified key/item
	 */
	public String getValueAt(String key, int itemIndex)
	{
		try{
			if (key == null)
				throw new NullPointerException("key is null");

			if (sections.get( key ) == null){
				return "null: "+key+"["+itemIndex+"]";
			}

			String[] section = (String[])( sections.get( key ) );
			if( itemIndex >= section.length )
				return "out: "+key+"["+itemIndex+"]";

			// An item without '=' is returned as stored, without trimming.
			if(section[itemIndex].indexOf("=") == -1)
				return section[itemIndex];

			return section[itemIndex].substring(
					section[itemIndex].indexOf("=") + 1,
					section[itemIndex].length() ).trim();
		}
		catch(Exception e){
			return "error: "+key+"["+itemIndex+"]";
		}
	}

	/**
	 * Returns the values of the specified key
	 * @param key
	 * @return an array of the keys values
	 */
	public String[] getValues(String key) {
		try{
			if (key == null)
				throw new NullPointerException("key is null");

			if (sections.get( key ) == null){
				String[] strings = new String[1];
				strings[0] = "null: "+key;
				return strings;
			}

			// This is the stored array itself, so writing into it changes later lookups.
			return (String[])( sections.get( key ) );
		}
		catch(Exception e){
			String[] strings = new String[1];
			strings[0] = "error: "+key;
			return strings;
		}
	}
}
