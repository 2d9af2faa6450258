import java.util.Arrays;

/**
 * Lookup code lengths. A criteria line holds a 50-character value and a 6-character code; a
 * lookup table whose codes are longer takes the extra width from the value.
 */
public class BaseFunction
{
	// Lookup tables whose codes are not the standard 6 characters long, all 10 characters.
	private static final java.util.List<String> NON_STANDARD_TABLES = Arrays.asList("chart_of_accounts", "solicitations");

	public static int LookupCodeLength(String lookupTable)
	{
		if(NON_STANDARD_TABLES.contains(lookupTable))
			return 10;
		return 6;
	}

	public static boolean NonStandardLUCodeLength(String lookupTable)
	{
		return LookupCodeLength(lookupTable) != 6;
	}
}
