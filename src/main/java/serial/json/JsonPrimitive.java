package serial.json;

import internal.ParsedNumber;
import util.Preconditions;

import java.math.BigInteger;

/**
 * A JSON primitive value holding a boolean, a number or a string.
 */
public final class JsonPrimitive extends JsonElement {

  /**
   * Holds a Boolean, Number or String; every constructor rejects null, so one of these three is
   * always present.
   */
  private final Object value;

  /**
   * Create a primitive using the specified value.
   *
   * @param value the value for the primitive element
   */
  public JsonPrimitive(Boolean value) {
    this.value = Preconditions.checkNotNull(value);
  }

  /**
   * Create a primitive using the specified value.
   *
   * @param value the value for the primitive element
   */
  public JsonPrimitive(Number value) {
    this.value = Preconditions.checkNotNull(value);
  }

  /**
   * Create a primitive using the specified value.
   *
   * @param value the value for the primitive element
   */
  public JsonPrimitive(String value) {
    this.value = Preconditions.checkNotNull(value);
  }

  /**
   * Check whether the provided primitive holds an integer value.
   *
   * @param primitive the primitive to check
   * @return {@code true} if the value is integral, otherwise
   *     {@code false}.
   */
  private static boolean isIntegral(JsonPrimitive primitive) {
    // Only whole-number types count as integral; Float, Double and other Number types fall through
    // to the floating-point comparison.
    if (!(primitive.value instanceof Number)) {
      return false;
    }
    Number number = (Number) primitive.value;
    return number instanceof BigInteger
        || number instanceof Long
        || number instanceof Integer
        || number instanceof Short
        || number instanceof Byte;
  }

  /**
   * Check whether this primitive contains a boolean value.
   *
   * @return true if this primitive contains a boolean value, otherwise false.
   */
  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  /**
   * Check whether this primitive contains a number value.
   *
   * @return true if this primitive contains a number value, otherwise false.
   */
  public boolean isNumber() {
    return value instanceof Number;
  }

  /**
   * Check whether this primitive contains a string value.
   *
   * @return true if this primitive contains a string value, otherwise false.
   */
  public boolean isString() {
    return value instanceof String;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }
    // Integral values compare by their long value, so Integer 1 equals Long 1L.
    if (isIntegral(this) && isIntegral(other)) {
      return getNumber().longValue() == other.getNumber().longValue();
    }
    // Mixed numeric types compare as doubles, so Integer 1 equals Double 1.0. Two NaNs count as
    // equal here even though NaN == NaN is false.
    if (value instanceof Number && other.value instanceof Number) {
      double result1 = getNumber().doubleValue();
      double result2 = other.getNumber().doubleValue();
      return result1 == result2 || Double.isNaN(result1) && Double.isNaN(result2);
    }
    return value.equals(other.value);
  }

  /**
   * Get a long for the conversion.
   *
   * @return the long corresponding to this primitive.
   */
  @Override
  public long getAsLong() {
    // Numbers are truncated by longValue. Strings must hold integer text, so "1.5" or a boolean's
    // "true" makes parseLong throw NumberFormatException.
    return isNumber() ? getNumber().longValue() : Long.parseLong(getAsString());
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    // An integral value's hash folds the bit pattern of its double value into 32 bits by XOR of
    // its high and low halves, so it matches an equal non-integral number.
    if (isIntegral(this)) {
      long value = Double.doubleToLongBits(getNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // A non-integral number hashes its double bit pattern, folded the same way; adding 0.0
      // turns -0.0 into 0.0, which equals compares as equal.
      long value = Double.doubleToLongBits(getNumber().doubleValue() + 0.0);
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

  /**
   * Get a string representation of the value.
   *
   * @return a string representation of the value.
   */
  @Override
  public String getAsString() {
    if (isNumber()) {
      return getNumber().toString();
    } else if (isBoolean()) {
      return ((Boolean) value).toString();
    } else {
      return (String) value;
    }
  }

  /**
   * Convert the value to a boolean.
   *
   * @return a boolean.
   */
  public boolean getAsBoolean() {
    if (isBoolean()) {
      return (Boolean) value;
    } else {
      // Check to see if the value as a String is "true" in any case.
      return Boolean.parseBoolean(getAsString());
    }
  }

  /**
   * Convert the value to a double.
   *
   * @return a double.
   */
  public double getAsDouble() {
    return isNumber() ? getNumber().doubleValue() : Double.parseDouble(getAsString());
  }

  /**
   * Convert to an int for the conversion.
   *
   * @return int corresponding to the contained value.
   */
  public int getAsInt() {
    // intValue narrows a number, so Long 4294967297 gives 1. A string goes through parseInt and
    // must be integer text in int range.
    return isNumber() ? getNumber().intValue() : Integer.parseInt(getAsString());
  }

  /**
   * Returns the contained value as a Number for the conversion.
   *
   * @return the contained value as a Number.
   */
  public Number getNumber() {
    // A string value is wrapped in a new ParsedNumber on every call. A Boolean value fails the
    // cast with ClassCastException.
    return value instanceof String ? new ParsedNumber((String) value) : (Number) value;
  }
}
