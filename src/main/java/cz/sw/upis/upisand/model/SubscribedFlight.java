/*
 * Holds a subscribed flight together with the session id from subscribing and an optional
 * code-share flight code. It is Serializable, so it can be passed to StorageHelper.storeObject.
 * Two instances are equal when their flight and code-share code match; the session id plays no
 * part in equality or hashing.
 */
package cz.sw.upis.upisand.model;

import java.io.Serializable;

public class SubscribedFlight implements Serializable{
	private Flight flight;
	/**
	 * Ignored by equals and hashCode, so changing it does not affect membership in hash sets or
	 * maps.
	 */
	private String subscribeSessionId;
	/**
	 * May be null; equals and hashCode both treat null as a distinct value.
	 */
	private String codeShareFlightCode;

	public SubscribedFlight(final Flight flight, final String subscribeSessionId, final String codeShareFlightCode) {
		this.flight = flight;
		this.subscribeSessionId = subscribeSessionId;
		this.codeShareFlightCode = codeShareFlightCode;
	}

	public String getCodeShareFlightCode() {
		return codeShareFlightCode;
	}

	public void setCodeShareFlightCode(final String codeShareFlightCode) {
		this.codeShareFlightCode = codeShareFlightCode;
	}

	public String getSubscribeSessionId() {
		return subscribeSessionId;
	}

	public void setSubscribeSessionId(final String subscribeSessionId) {
		this.subscribeSessionId = subscribeSessionId;
	}

	public Flight getFlight() {
		return flight;
	}

	public void setFlight(final Flight flight) {
		this.flight = flight;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier hash over the two fields equals compares; a null field contributes 0.
		result = prime * result + (flight == null ? 0 : flight.hashCode());
		result = prime * result + (codeShareFlightCode == null ? 0 : codeShareFlightCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if ( !(obj instanceof SubscribedFlight))
			return false;
		if (obj == null)
			return false;
		final SubscribedFlight other = (SubscribedFlight) obj;
		// this.flight must be non-null whenever equals is called, because it is dereferenced
		// directly.
		if ( !flight.equals(other.flight))
			return false;
		// A null code equals only another null code; for example, null against "OK123" is unequal.
		if (codeShareFlightCode == null ? other.codeShareFlightCode != null : !codeShareFlightCode.equals(other.codeShareFlightCode))
			return false;
		return true;
	}

}
