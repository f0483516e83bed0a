/*
 * Serializable state of a card stack: its row count, open and expanded flags, and the list of
 * CardInfo snapshots for its cards.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;
import java.util.ArrayList;

public class CardStackData implements Serializable {
	private static final long serialVersionUID = 2L;

	public Integer row = 1;
	public Boolean _opened = true;
	public Boolean _expanded = false;

	public ArrayList<CardInfo> mCardInfoList = new ArrayList<CardInfo>();
}
