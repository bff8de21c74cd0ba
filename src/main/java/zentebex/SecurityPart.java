/*
 * Parses the security section: a '^' marker, a one-character type, a two-hex-digit length, then
 * that many characters of content. It throws IllegalStateException if the marker differs.
 */
package zentebex;

public class SecurityPart {
  private final String type;
  private final String content;

  SecurityPart(final BcbpBuffer buffer) {
    final String start = buffer.readString(1);
    if (!"^".equals(start)) {
      throw new IllegalStateException("Security data should start with ^ marker but there was '" + start + "'");
    }

    type = buffer.readString(1);

    final int size = buffer.readHexNumber(2);
    content = buffer.readString(size);
  }

  public String getType() {
    return type;
  }

  public String getContent() {
    return content;
  }
}
