package io.sentry;

/** Supplies the next value read from the captured reader by a helper chosen by kind. */
public final class ReaderValueSupplier implements JsonObjectDeserializer.NextValue {

  public final int kind; // 0 = JsonObjectDeserializer.nextString, otherwise JsonObjectDeserializer.nextDouble

  public final JsonObjectReader reader;

  /**
   * Parameters are reader then kind.
   */
  public ReaderValueSupplier(JsonObjectReader reader, int kind) {
    this.kind = kind;
    this.reader = reader;
  }

  @Override
  public final Object nextValue() {
    // Any kind other than 0, including negative values, reads through JsonObjectDeserializer.nextDouble.
    switch (kind) {
      case 0:
        return JsonObjectDeserializer.nextString(reader);
      case 1:
      default:
        return JsonObjectDeserializer.nextDouble(reader);
    }
  }
}
