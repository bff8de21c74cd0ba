/*
 * Reads fixed-width fields from a string in order, moving one shared cursor forward so that each
 * read or skip starts where the previous one ended.
 */
package zentebex;

class BcbpBuffer {
  private int rIndex = 0;
  private final String data;

  public BcbpBuffer(final String data) {
    this.data = data;
  }

  public String readString(final int count) {
    // Throws if fewer than count characters remain.
    final String value = data.substring(rIndex, rIndex + count);
    rIndex += count;
    return value.trim();
  }

  public int readNumber(final int count) {
    return Integer.parseInt(readString(count));
  }

  public int readHexNumber(final int count) {
    return Integer.parseInt(readString(count), 16);
  }

  public void skip(final int count) {
    rIndex += count;
  }

  public boolean available() {
    return data.length() - rIndex > 0;
  }
}
