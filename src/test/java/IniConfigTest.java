/*
 * Tests IniConfig's parsing and lookups through a subclass that supplies the bytes in place of a
 * resource, then loads the game's real text resources. The tests cover sections split on CRLF or
 * LF lines, trimmed keys and values, marker strings returned where a lookup fails, and UTF-8
 * decoding with a platform-charset fallback.
 */
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.*;

public class IniConfigTest {

  // A configuration whose resource holds the given bytes.
  private static IniConfig reading(final byte[] bytes) {
    // Overriding readResourceBytes lets load parse the given bytes whatever resource name it is
    // passed.
    return new IniConfig() {
      public byte[] readResourceBytes(String resource) {
        return bytes;
      }
    };
  }

  private static IniConfig parse(String text) throws Exception {
    IniConfig config = reading(text.getBytes("UTF-8"));
    config.load(null, "test");
    return config;
  }

  @Test
  public void loadSplitsCrlfLinesIntoSectionsAndKeepsTheLastOfARepeatedOne() throws Exception {
    // The line before the first section is dropped, and the second [a] replaces the first, so a.x
    // is missing. An empty section answers with a marker, and a line without '=' stays a value of
    // b with its spaces kept.
    IniConfig config = parse("junk\r\n[a]\r\nx = 1\r\n\r\n[empty]\r\n[b]\r\n plain \r\nk=v\r\n[a]\r\nz=9");
    assertEquals("9", config.getValue("a.z"));
    assertEquals("null: a.x", config.getValue("a.x"));
    assertEquals("null: empty", config.getValues("empty")[0]);
    assertEquals(2, config.getValues("b").length);
    assertEquals(" plain ", config.getValue("b"));
    assertEquals("v", config.getValueAt("b", 1));
  }

  @Test
  public void loadTakesPlainNewlineLineEndsWithBlankLines() throws Exception {
    IniConfig config = parse("[a]\nx = 1\n\n[b]\nk=v\n");
    assertEquals("1", config.getValue("a.x"));
    assertEquals("v", config.getValue("b.k"));
  }

  @Test
  public void getValueTrimsTheKeyTakesTheFirstMatchAndKeepsEqualsSignsInTheValue() throws Exception {
    IniConfig config = parse("[s]\r\nno equals\r\n key = a=b \r\nkey=second\r\nKEY=upper\r\n");
    // The key and value are trimmed, only the first '=' splits the line, the first matching key
    // wins over key=second, and keys match case-sensitively.
    assertEquals("a=b", config.getValue("s.key"));
    assertEquals("upper", config.getValue("s.KEY"));
    assertEquals("null: s.Key", config.getValue("s.Key"));
    assertEquals("null: t.key", config.getValue("t.key"));
  }

  @Test
  public void lookupsAnswerWithMarkerStringsInsteadOfNull() throws Exception {
    IniConfig config = parse("[s]\r\none\r\n");
    // An index past the end gives "out:", an unknown section gives "null:", and a negative index
    // or a null name gives "error:".
    assertEquals("out: s[1]", config.getValueAt("s", 1));
    assertEquals("null: t[0]", config.getValueAt("t", 0));
    assertEquals("error: s[-1]", config.getValueAt("s", -1));
    assertEquals("error: null", config.getValue(null));
    assertEquals("error: null[0]", config.getValueAt(null, 0));
    assertEquals("error: null", config.getValues(null)[0]);
  }

  @Test
  public void readUtf8DecodesUpToThreeBytesOrFallsBackToThePlatformCharset() throws Exception {
    byte[] text = "\uFEFFx[s]café €5".getBytes("UTF-8");
    // The byte-order mark and everything before the first '[' are dropped; é is decoded from two
    // bytes and € from three.
    assertEquals("[s]café €5", reading(text).readUtf8("any"));
    // Bytes without a '[' decode to an empty string.
    assertEquals("", reading(new byte[] { 'a', 'b' }).readUtf8("any"));
    // Not UTF-8: decoded whole, with what stands before the first bracket.
    byte[] latin = { 'x', '[', 's', ']', 'c', 'a', 'f', (byte) 0xE9 };
    // The lone byte 0xE9 is not valid UTF-8, so the whole array, the leading 'x' included, is
    // decoded with the platform charset.
    assertEquals(new String(latin), reading(latin).readUtf8("any"));
  }

  @Test
  public void theGamesTextFilesLoadAndAMissingOneThrows() throws Exception {
    // These load real resources, so the German text must hold 16 strings, with "Wählen" at index
    // 14.
    assertEquals("en,English", new IniConfig(null, "lang.txt").getValueAt("lang", 0));
    IniConfig german = new IniConfig(null, "/text~de.txt");
    assertEquals("Wählen", german.getValueAt("strings", 14));
    assertEquals(16, german.getValues("strings").length);
    try {
      new IniConfig(null, "/text~xx.txt");
      fail("a missing resource loaded");
    }
    catch (IOException e) {
    }
  }
}
