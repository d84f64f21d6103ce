package app.example;

/**
 * Error correction levels and their bit values.
 */
public enum ErrorCorrectionLevel
{

	/**
	 * The bits values do not follow declaration order: M is 0x00, L is 0x01.
	 */
	L(0x01),
	M(0x00),
	Q(0x03),
	H(0x02);

	public final int bits;

	private ErrorCorrectionLevel(int bits)
	{
		this.bits = bits;
	}

}
