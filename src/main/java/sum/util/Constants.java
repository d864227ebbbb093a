package sum.util;

public class Constants
{
	/** Descriptors of the boxed primitive types. */
	public static final String[] boxedTypeNames = { "Ljava/lang/Boolean;", "Ljava/lang/Byte;", "Ljava/lang/Character;",
			"Ljava/lang/Short;", "Ljava/lang/Integer;", "Ljava/lang/Long;", "Ljava/lang/Float;", "Ljava/lang/Double;" };
}
