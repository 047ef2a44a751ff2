package quadavel.quick.dialer.speed.helper;

public class StringHelper {

    private static final String VALIDATION_CHARS = "!@#$%\"'^&*()~,'<>/?;:|[]{}=`*";

    // Returns null if the input contains any of the disallowed characters, otherwise the input itself.
    public static String validate(String input) {
        // Empty input passes unchanged; a null input throws at indexOf instead of returning null.
        for (int i = 0; i < VALIDATION_CHARS.length(); i++) {
            if (input.indexOf(VALIDATION_CHARS.charAt(i)) >= 0)
                return null;
        }
        return input;
    }
}
