/*
 * Holds no data; only its getType constant, ID_TYPE_TITLE_EVENTO_FILHO, sets it apart.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public class EventoFilhoTitle extends SigmaVtr implements Serializable{

    private static final long serialVersionUID = 1L;

    @Override
    public int getType() {
        return ID_TYPE_TITLE_EVENTO_FILHO;
    }
}
