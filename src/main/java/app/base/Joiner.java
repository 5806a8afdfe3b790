/*
 * Concatenates the string forms of an iterable's elements, putting the separator between
 * neighbours only.
 */
package app.base;

public class Joiner {
    public final String separator;

    public Joiner(String separator) {
        this.separator = separator;
    }

    public String join(Iterable<?> parts) {
        StringBuilder builder = new StringBuilder();
        // Empty for the first part, so no separator leads; an empty iterable yields an empty
        // string.
        String between = "";
        for (Object part : parts) {
            builder.append(between).append(part);
            between = separator;
        }
        return builder.toString();
    }
}
