import com.ibm.wbia.TwineBall.Server.TwineBallProperties;

/** Prints the properties that TwineBallProperties finds, from the file named as the first argument if one is given. */
public class ShowProperties {
	public static void main( String[] args )
	{
		new TwineBallProperties().getProperties( args.length > 0 ? args[0] : null ).list( System.out );
	}
}
