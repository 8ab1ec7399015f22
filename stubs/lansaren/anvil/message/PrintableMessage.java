// Stand-in for the host's message API: the shared text form of every message.
package lansaren.anvil.message;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Prints a message as {"$type":"OrderNewRequest","name":value,...} with no spaces. The type is
 * the class name less its "Mutable" prefix, that is the name of its read-only interface. Fields
 * print in declaration order, base class first, under their own names: text and enums quoted
 * (backslash, quote, line break, carriage return and tab escaped as in JSON),
 * alphanumeric ids as their quoted text, decimals unquoted in canonical text, lists in brackets.
 * Unset fields (null, a decimal NaN, Long.MIN_VALUE or Integer.MIN_VALUE) are left out.
 */
public abstract class PrintableMessage {

    private static final ClassValue<Field[]> FIELDS = new ClassValue<Field[]>() {
        @Override
        protected Field[] computeValue(Class<?> type) {
            List<Field> result = new ArrayList<>();
            for (Class<?> c = type; c != PrintableMessage.class; c = c.getSuperclass()) {
                List<Field> own = new ArrayList<>();
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        own.add(field);
                    }
                }
                result.addAll(0, own);
            }
            return result.toArray(new Field[0]);
        }
    };

    @Override
    public String toString() {
        String type = getClass().getSimpleName();
        StringBuilder result = new StringBuilder("{\"$type\":\"")
                .append(type.startsWith("Mutable") ? type.substring(7) : type).append('"');
        try {
            for (Field field : FIELDS.get(getClass()))
                appendField(result, field, field.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result.append('}').toString();
    }

    private static void appendField(StringBuilder result, Field field, Object value) {
        if (value == null || value.equals(Long.MIN_VALUE) || value.equals(Integer.MIN_VALUE))
            return;
        boolean decimal = field.isAnnotationPresent(Decimal.class);
        if (decimal && Decimal64Utils.isNaN((Long) value))
            return;
        if (field.isAnnotationPresent(Alphanumeric.class))
            value = AlphanumericCodec.decode((Long) value);
        result.append(",\"").append(field.getName()).append("\":");
        if (decimal) {
            result.append(Decimal64Utils.toString((Long) value));
        } else if (value instanceof Collection) {
            result.append('[');
            for (Object element : (Collection<?>) value)
                result.append(element).append(',');
            result.setLength(result.length() - (((Collection<?>) value).isEmpty() ? 0 : 1));
            result.append(']');
        } else if (value instanceof CharSequence || value instanceof Enum) {
            result.append('"').append(value.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")).append('"');
        } else {
            result.append(value);
        }
    }
}
