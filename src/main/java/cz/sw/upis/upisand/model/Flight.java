/*
 * Builds one flight record from a map of string attributes and keeps most values as the raw
 * strings it was given. createFromPRG copies the attributes field by field, parses the number and
 * check-in value, and derives the multi-terminal flag. The date and time getters parse the stored
 * strings on first use and cache the results in the Joda fields. toString joins the non-null
 * values into one comma-separated line that includes spacing and zero-free variants of the flight
 * number. Equality and hashing use flightId alone.
 */
package cz.sw.upis.upisand.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import cz.sw.upis.upisand.AviationConstants;

public class Flight implements Serializable {

	private static final long serialVersionUID = 1953687508124623232L;

	/**
	 * Joda formatters are immutable and thread-safe, so one static instance serves every flight;
	 * the ENGLISH locale makes month names like "Jan" parse whatever the device locale is.
	 */
	private static DateTimeFormatter date_format_us = DateTimeFormat.forPattern("MMM dd, yyyy").withLocale(Locale.ENGLISH);
	private static DateTimeFormatter date_format_cz = DateTimeFormat.forPattern("dd.MM.yyyy");
	private static DateTimeFormatter time_format = DateTimeFormat.forPattern("HH:mm");
	/**
	 * Tried after the US pattern fails, for strings such as "05.03.2014 14:30".
	 */
	private static DateTimeFormatter dateTime_format_cz = DateTimeFormat.forPattern("dd.MM.yyy HH:mm");
	private static DateTimeFormatter dateTime_format_us = DateTimeFormat.forPattern("MMM dd, yyyy HH:mm").withLocale(Locale.ENGLISH);
	
	public static enum FlightDirection{arrival, departure, both};
	
	private String flightId;
	private String dateLT;
	private String timeLT;
	private String dateActualLT;
	private String timeActualLT;
	private String ICAO;
	private String ICAO_Air;
	private String IATA;
	private Integer number;
	private String carrierFlightNumber;
	private String flightNumber;
	private String destinationShortcut;
	private String destination;
	private String terminal;
	private String CHIN_F;
	private String CHIN_L;
	private boolean multiTerm;
	private String gate;
	private String halCode;
	private String belt;
	private String beltState;
	private String parId;
	private String remarkCD;
	private String remarkOCD;
	private String remark;
	private String remarkO;
	private String plane;
	/**
	 * Set by the public constructor; the protected constructor leaves it null.
	 */
	private FlightDirection direction;
	/**
	 * The three Joda fields below cache the parsed dateLT/timeLT; they stay null until a getter
	 * parses successfully.
	 */
	private LocalDate localDate;
	private LocalTime localTime;
	private LocalDateTime localDateTime;
	/**
	 * Both lists stay null until a setter assigns them, so callers must handle null as well as
	 * empty.
	 */
	private List<Flight> codeshareChilds = null;
	private List<MicrositeHistory> messages = null;
	private boolean maySubscribe = false;
	private String webCheckinUrl;
	
	/**
	 * multiTerm is already false by default; the explicit assignment has no further effect.
	 */
	protected Flight(){
		multiTerm = false;
	}
	
	public Flight(FlightDirection direction){
		this.direction = direction;
	}
	
	public String getRemarkOCD() {
		return remarkOCD;
	}

	public void setRemarkOCD(String remarkOCD) {
		this.remarkOCD = remarkOCD;
	}

	public String getRemarkO() {
		return remarkO;
	}

	public void setRemarkO(String remarkO) {
		this.remarkO = remarkO;
	}

	public String getWebCheckinUrl() {
		return webCheckinUrl;
	}

	public void setWebCheckinUrl(String webCheckinUrl) {
		this.webCheckinUrl = webCheckinUrl;
	}

	/**
	 * Missing keys become null fields, because Map.get returns null for them. An absent
	 * "subscribe" key, or any value other than "y", yields maySubscribe false.
	 */
	public static Flight createFromPRG(Map<String, String> attrs, FlightDirection dir)
    {
        Flight f = new Flight(dir);
        f.setFlightId(attrs.get("flightid"));
        f.setDateLT(attrs.get("date_lt"));
        f.setTimeLT(attrs.get("time_lt"));
        f.setDateActualLT(attrs.get("date_act_lt"));
        f.setTimeActualLT(attrs.get("time_act_lt"));
        f.setICAO(attrs.get("icao"));
        f.setICAO_Air(attrs.get("icao_air"));
        f.setIATA(attrs.get("iata"));
        // Integer.parseInt throws NumberFormatException both for null and for non-numeric text, so
        // number stays null in either case.
        try{
        	f.setNumber(Integer.parseInt(attrs.get("num")));
        }catch(NumberFormatException e){
        }
        f.setCarrierFlightNumber(attrs.get("carr_flgtnum"));
        f.setFlightNumber(attrs.get("flgtnum"));
        f.setDestinationShortcut(attrs.get("s1"));
        f.setDestination(attrs.get("s1cit"));
        f.setTerminal(attrs.get("term"));
        f.setHalCode(attrs.get("hal"));
        f.setBelt(attrs.get("belt"));
        f.setBeltState(attrs.get("beltstat"));
        f.setParId(attrs.get("parid"));
        f.setRemark(attrs.get("remark"));
        f.setRemarkCD(attrs.get("remarkcd"));
        f.setPlane(attrs.get("plane"));
        f.setCHIN_F(attrs.get("chin_f"));
        // Defaults to 0 when chin_f is missing or not numeric, so the multi-terminal test below
        // then fails.
        int chin_f = 0;
        try{
        	chin_f = Integer.parseInt(f.getCHIN_F());
        }catch(NumberFormatException e){
		}
        
        // Example: term "1" with chin_f "215" sets multiTerm; term "1" with chin_f "150", or term
        // "2" with any value, leaves it false.
        if (f.getTerminal() != null && f.getTerminal().equals("1") && chin_f >= 200){
        	f.setMultiTerm(true);
        }
        
        f.setCHIN_L(attrs.get("chin_l"));
        f.setGate(attrs.get("gate"));
        f.setMaySubscribe("y".equals(attrs.get("subscribe")));
        f.setWebCheckinUrl(attrs.get("web_checkin_url"));
        f.setRemarkO(attrs.get("remarko"));
    	f.setRemarkOCD(attrs.get("remarkocd"));
        return f;
    }
	
	public String getCarrierFlightNumber() {
		return carrierFlightNumber;
	}

	public void setCarrierFlightNumber(String carrierFlightNumber) {
		this.carrierFlightNumber = carrierFlightNumber;
	}

	public String getGate() {
		return gate;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getCHIN_F() {
		return CHIN_F;
	}

	public void setCHIN_F(String cHIN_F) {
		CHIN_F = cHIN_F;
	}

	public String getCHIN_L() {
		return CHIN_L;
	}

	public void setCHIN_L(String cHIN_L) {
		CHIN_L = cHIN_L;
	}

	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getDateLT() {
		return dateLT;
	}

	public void setDateLT(String dateLT) {
		this.dateLT = dateLT;
	}

	public String getTimeLT() {
		return timeLT;
	}

	public void setTimeLT(String timeLT) {
		this.timeLT = timeLT;
	}

	public String getICAO() {
		return ICAO;
	}

	public void setICAO(String iCAO) {
		ICAO = iCAO;
	}

	public String getICAO_Air() {
		return ICAO_Air;
	}

	public void setICAO_Air(String iCAO_Air) {
		ICAO_Air = iCAO_Air;
	}

	public String getIATA() {
		return IATA;
	}

	public void setIATA(String iATA) {
		IATA = iATA;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getDestinationShortcut() {
		return destinationShortcut;
	}

	public void setDestinationShortcut(String destinationShortcut) {
		this.destinationShortcut = destinationShortcut;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getHalCode() {
		return halCode;
	}

	public void setHalCode(String halCode) {
		this.halCode = halCode;
	}

	public String getBelt() {
		return belt;
	}

	public void setBelt(String belt) {
		this.belt = belt;
	}

	public String getBeltState() {
		return beltState;
	}

	public void setBeltState(String beltState) {
		this.beltState = beltState;
	}

	public String getParId() {
		return parId;
	}

	public void setParId(String parId) {
		this.parId = parId;
	}

	public String getRemarkCD() {
		return remarkCD;
	}

	public void setRemarkCD(String remarkCD) {
		this.remarkCD = remarkCD;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPlane() {
		return plane;
	}

	public void setPlane(String plane) {
		this.plane = plane;
	}
	
	public FlightDirection getDirection() {
		return direction;
	}

	public void setDirection(FlightDirection direction) {
		this.direction = direction;
	}

	public List<Flight> getCodeshareChilds() {
		return codeshareChilds;
	}

	public void setCodeshareChilds(List<Flight> codeshareChilds) {
		this.codeshareChilds = codeshareChilds;
	}

	public List<MicrositeHistory> getMessages() {
		return messages;
	}

	public void setMessages(List<MicrositeHistory> messages) {
		this.messages = messages;
	}

	public String getDateActualLT() {
		return dateActualLT;
	}

	public void setDateActualLT(String dateActualLT) {
		this.dateActualLT = dateActualLT;
	}

	public String getTimeActualLT() {
		return timeActualLT;
	}

	public void setTimeActualLT(String timeActualLT) {
		this.timeActualLT = timeActualLT;
	}
	
	public boolean isMultiTerm() {
		return multiTerm;
	}

	public void setMultiTerm(boolean multiTerm) {
		this.multiTerm = multiTerm;
	}

	/**
	 * Hashes only flightId so that it matches equals; a null id hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((flightId == null) ? 0 : flightId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Flight other = (Flight) obj;
		if (flightId == null) {
			if (other.flightId != null)
				return false;
		} else if (!flightId.equals(other.flightId))
			return false;
		return true;
	}
	
	public boolean isMaySubscribe() {
		return maySubscribe;
	}

	public void setMaySubscribe(boolean maySubscribe) {
		this.maySubscribe = maySubscribe;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		addIfNotNull(sb, dateLT);
		addIfNotNull(sb, timeLT);
		addIfNotNull(sb, ICAO);
		addIfNotNull(sb, ICAO_Air);
		addFlightNuber(sb, flightNumber);
		addIfNotNull(sb, destinationShortcut);
		addIfNotNull(sb, destination);
		addIfNotNull(sb, halCode);
		addIfNotNull(sb, belt);
		addIfNotNull(sb, beltState);
		addIfNotNull(sb, remark);
		addIfNotNull(sb, direction);
		addIfNotNull(sb, CHIN_F);
		addIfNotNull(sb, CHIN_L);
		
		return sb.toString();
	}

	// Adds the flight number and, if its numeric part has leading zeros, variants without them
	private void addFlightNuber(StringBuilder sb, String flightNumber) {
		// A null number adds nothing, not even the variants.
		if (flightNumber == null)
			return;
		addIfNotNull(sb, flightNumber);
		// The prefix is two characters when the third character is a digit, otherwise one (none
		// for a one-character number). Example: "OK0123" gives prefix "OK" and numeric part
		// "0123".
		int idx = flightNumber.length() > 2 && Character.isDigit(flightNumber.charAt(2)) ? 2 : (flightNumber.length() > 1 ? 1 : 0);
		String prefix = flightNumber.substring(0, idx);
		String nn = flightNumber.substring(idx);
		// The empty-bodied loop counts leading zeros; for "0123" idx ends at 1.
		for(idx=0; idx < nn.length() && nn.charAt(idx) == '0'; idx++);
		// Variants are added only when at least one zero was stripped, so "OK123" yields only
		// itself.
		if (idx > 0){
			addIfNotNull(sb, prefix + nn.substring(idx));
			addIfNotNull(sb, prefix + " " + nn.substring(idx));
		}
	}

	public LocalDate getLocalDate(){
		// A failed parse leaves localDate null, so every later call tries again and logs again.
		if (localDate == null){
			if (dateLT != null){
				// The English "MMM dd, yyyy" form is tried first and "dd.MM.yyyy" is the fallback;
				// if neither matches, the error is logged and null is returned.
				try{
					localDate = date_format_us.parseLocalDate(dateLT);
				}catch(Exception e) {
					try {
						localDate = date_format_cz.parseLocalDate(dateLT);
					} catch (Exception e2) {
						Log.e(AviationConstants.APPLICATION_TAG, "failed parsing date from: " + dateLT);
					}
				}
			}
		}
		return localDate;
	}
	
	public LocalTime getLocalTime(){
		if (localTime == null){
			if (timeLT != null){
				try{
					localTime = time_format.parseLocalTime(timeLT);
				}catch(Exception e) {
					Log.e(AviationConstants.APPLICATION_TAG, "failed parsing time from: " + timeLT);
				}
			}
		}
		return localTime;
	}
	
	public LocalDateTime getLocalDateTime(){
		// Built before the null check, but it is only parsed when both parts are non-null.
		String dateTime = dateLT + " " + timeLT;
		if (localDateTime == null) 
		{
			if ( (dateLT != null) && (timeLT != null) )
			{
				try
				{
					// Same order as getLocalDate: the English form first, for example "Mar 05,
					// 2014 14:30", then the dotted form.
					localDateTime = dateTime_format_us.parseLocalDateTime(dateTime);
				}
				catch(Exception e) 
				{
					try {
						localDateTime = dateTime_format_cz.parseLocalDateTime(dateTime);
					} catch (Exception e2) 
					{
						Log.e(AviationConstants.APPLICATION_TAG, "failed parsing date from: " + dateLT + " " + timeLT);
					}								
				}
			}
		}
		return localDateTime;
	}
	
	private void addIfNotNull(StringBuilder sb, Object what){
		// Null values are skipped without leaving an empty ", " slot, and the separator is added
		// only after the first item.
		if (what != null){
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(what);
		}
	}

	/**
	 * With a carrier number the result spans two lines, for example carrier "AB12" and flight
	 * "XY34" give "AB12/\nXY34"; without one it is just flightNumber.
	 */
	public String getCombinedFlightNumber() {
		String fn = flightNumber;
		if (carrierFlightNumber != null){
			fn = carrierFlightNumber + "/\n" + fn;
		}
		return fn;
	}

	
}
