// Stand-in for a renamed Kotlin function type: a no-argument function (Function0) giving a value.
package functions;

import kotlin.jvm.functions.Function0;

public interface Producer extends Function0<Object> {
}
