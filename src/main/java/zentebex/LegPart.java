/*
 * Reads one flight leg's fixed-width mandatory fields from the shared buffer, in the order the
 * constructor lists them. It then skips the leg's variable-length conditional block, so the buffer
 * is left at the next leg or the security section.
 */
package zentebex;

import org.joda.time.LocalDate;

public class LegPart {
  private final String pnrCode;
  private final String fromAirport;
  private final String toAirport;
  private final String carrierCode;
  private final String flightNumber;
  private final LocalDate dateOfFlight;
  private final String compartmentCode;
  private final String seatNumber;
  private final String checkinSeqNumber;
  private final String passengerStatus;
  private final int size;

  LegPart(final BcbpBuffer buffer) {
    // Mandatory leg data:
    pnrCode = buffer.readString(7);
    fromAirport = buffer.readString(3);
    toAirport = buffer.readString(3);
    carrierCode = buffer.readString(3);
    flightNumber = buffer.readString(5);

    // The three digits are a day of year, for example 045 becomes February 14. The year always
    // comes from the system clock, not from the data.
    final int doyNumber = buffer.readNumber(3);
    dateOfFlight = LocalDate.now().withDayOfYear(doyNumber);

    compartmentCode = buffer.readString(1);
    seatNumber = buffer.readString(4);
    checkinSeqNumber = buffer.readString(5);
    passengerStatus = buffer.readString(1);

    // Conditional data is skipped:
    size = buffer.readHexNumber(2);
    // size is kept only so this skip can run, and the fields inside the block are not parsed.
    buffer.skip(size);
  }

  public String getPnrCode() {
      return pnrCode;
  }

  public String getFromAirport() {
      return fromAirport;
  }

  public String getToAirport() {
      return toAirport;
  }

  public String getCarrierCode() {
      return carrierCode;
  }

  public String getFlightNumber() {
      return flightNumber;
  }

  public LocalDate getDateOfFlight() {
      return dateOfFlight;
  }

  public String getCompartmentCode() {
      return compartmentCode;
  }

  public String getSeatNumber() {
      return seatNumber;
  }

  public String getCheckinSeqNumber() {
      return checkinSeqNumber;
  }

  public String getPassengerStatus() {
      return passengerStatus;
  }

  @Override
  public String toString() {
    return "\t\t"
        + carrierCode + flightNumber + "\t"
        + fromAirport + " -> " + toAirport + "\n"
        + "\t\t" + dateOfFlight + " - " + seatNumber + "\n";
  }
}
