/*
 * Holds a mutable pair of int bounds, with no ordering enforced.
 */
package app.example;

public final class Range
{
	public int start;

	public int end;

	public Range(final int start, final int end)
	{
		this.start = start;
		this.end = end;
	}

	public Range()
	{

	}
}
