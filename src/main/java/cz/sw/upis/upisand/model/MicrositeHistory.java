/*
 * Serializable record of a creation string and content, kept as flight messages.
 */
package cz.sw.upis.upisand.model;

import java.io.Serializable;

public class MicrositeHistory implements Serializable {
    
	private static final long serialVersionUID = -3912407675555386914L;

	public String created;
	public String content;
}
