/*
 * Serializable snapshot of a CardView's month, kind, image name and open and blink state, copied
 * field by field from the card.
 */
package jp.co.veltedor.android.koikoi;

import java.io.Serializable;

public class CardInfo implements Serializable {
	private static final long serialVersionUID = 2L;

	public Integer month;
	public Integer kind;
	public String imageName;
	
	public Boolean _opened;
	/**
	 * The chained assignment sets both flags to false. The constructor then overwrites them from
	 * the card.
	 */
	public Boolean _blinking = _opened = false;
	public Float _blink_param = -0.1f;
	public Float _blink_alpha = 1.0f;

	public CardInfo(CardView card) {
		this.month = card._month;
		this.kind = card._kind;
		this.imageName = card._imageName;

		this._opened = card._opened;
		this._blinking = card._blinking;
		this._blink_param = card._blink_param;
		this._blink_alpha = card._blink_alpha;
	}
}
