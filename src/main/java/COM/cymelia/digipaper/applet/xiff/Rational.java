package COM.cymelia.digipaper.applet.xiff;

/** Rational number -- uses two integers, a numerator and a denominator.
  ** Used in IFDs. */
public class Rational {
  public int Numerator;
  public int Denominator;
  
  public Rational(int num, int denom) {
    Numerator = num;
    Denominator = denom;
  }
  
  public String toString() {
    return "" + Numerator + "/" + Denominator;
  }
  
  /**
   * A zero denominator gives infinity or NaN rather than an exception, since this is float
   * division.
   */
  public float toFloat() {
    // need to type-promote this int division!
    return (float)Numerator / (float)Denominator;
  }
}
