package app.reflect;

import com.dorbefen.locationmanager.config.meta.FieldIndex;
import com.dorbefen.locationmanager.util.ReflectionHelper;

import java.lang.reflect.Constructor;
import java.util.function.Function;

/** Function that maps its input in one of several ways, chosen by kind. */
public final class MetaMapper implements Function {

  /**
   * Kinds 0 and 1 cast the input to FieldIndex.Meta. Any kind above 2 or below 0 takes the default
   * and needs a String, or the cast throws ClassCastException.
   */
  public final int kind; // 0, 1 = FieldIndex.Meta mappings, 2 = Constructor string form, else ReflectionHelper on a String

  public MetaMapper(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object apply(Object input) {
    switch (kind) {
      case 0:
        return FieldIndex.keyOf((FieldIndex.Meta) input);
      case 1:
        return FieldIndex.typeNameOf((FieldIndex.Meta) input);
      case 2:
        return ((Constructor) input).toString();
      default:
        return ReflectionHelper.newLockObject((String) input);
    }
  }
}
