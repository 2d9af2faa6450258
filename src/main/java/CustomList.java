import java.awt.List;

/**
 * The list box used by the comparison screen and the lookup dialog, as CustomChoice stands for
 * java.awt.Choice.
 */
public class CustomList extends List
{
	private static final long serialVersionUID = -3072405937617735081L;

	public CustomList(int rows, boolean multipleMode)
	{
		super(rows, multipleMode);
	}
}
