/*
 * Serializable base whose subclasses report a type code through getType; the constants give the
 * codes 1, 2 and 3.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public abstract class SigmaVtr implements Serializable {

	private static final long serialVersionUID = 4674475389107320420L;
	public static final int ID_TYPE_EVENTO = 1;
	public static final int ID_TYPE_EVENTO_FILHO = 2;
	public static final int ID_TYPE_TITLE_EVENTO_FILHO = 3;

	public abstract int getType();

}
