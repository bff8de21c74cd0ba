/*
 * Parses a boarding pass string by passing one BcbpBuffer through a header read, then one LegPart
 * per declared leg, then an optional SecurityPart. The order matters because every part takes its
 * fields from the same cursor. toString renders the name, each leg and then the security section.
 */
package zentebex;

import java.util.ArrayList;
import java.util.List;

public class BoardingPass {
  private final List<LegPart> legs = new ArrayList<LegPart>();
  private final String formatCode;
  private final int legCount;
  private final String passangerName;
  private final String eTicketIndicator;
  private final SecurityPart security;

  private BoardingPass(final BcbpBuffer buffer) {
    // Mandatory block:
    formatCode = buffer.readString(1);
    // This is a single digit, so there are at most nine legs, and a non-digit throws
    // NumberFormatException.
    legCount = buffer.readNumber(1);
    passangerName = buffer.readString(20);
    eTicketIndicator = buffer.readString(1);

    // Legs:
    for (int i = 0; i < legCount; i++) {
      // If the data ends early, fewer legs than legCount are stored, so getLegs may be shorter
      // than getLegCount suggests.
      if (buffer.available()) {
        legs.add(new LegPart(buffer));
      }
    }

    // Security:
    security = buffer.available() ? new SecurityPart(buffer) : null;
  }

  public String getFormatCode() {
    return formatCode;
  }

  public int getLegCount() {
    return legCount;
  }

  public String getPassangerName() {
    return passangerName;
  }

  public String geteTicketIndicator() {
    return eTicketIndicator;
  }

  public List<LegPart> getLegs()  {
    return legs;
  }

  public SecurityPart getSecurity() {
    return security;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder("BoardingPass [\n");
    builder.append("\t");
    builder.append(passangerName);
    builder.append("\n");
    for (int i = 0; i < legs.size(); i++) {
      builder.append("\tLeg ");
      builder.append(i + 1);
      builder.append(":\n");
      builder.append(legs.get(i).toString());
    }
    builder.append("\tSecurity:\n");
    builder.append(security != null ? security.toString() : "");
    builder.append("]");
    return builder.toString();
  }

  /**
   * Parsing happens at once, so malformed input surfaces as an exception from the constructor.
   */
  public static BoardingPass parse(final String string) {
    return new BoardingPass(new BcbpBuffer(string));
  }
}
