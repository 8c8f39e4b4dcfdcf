/*
 * Tests how TwineBallProperties picks its source: a file named in the call beats the file named by
 * the PropertyFile system property, an unreadable named file gives empty properties plus an error
 * on stderr, a twineball.properties bundle on the classpath is read, and Derby defaults apply
 * otherwise. Each test swaps System.err for a buffer first, then restores it and clears
 * PropertyFile after, so no test leaks state into the next.
 */
package com.ibm.wbia.TwineBall.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TwineBallPropertiesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private final PrintStream systemErr = System.err;

	@Before
	public void captureErr()
	{
		// Autoflush makes each message reach the buffer at once, so assertions on err see it.
		System.setErr( new PrintStream( err, true ) );
	}

	@After
	public void restore()
	{
		System.setErr( systemErr );
		// Without this, PropertyFile set by one test would steer later tests away from the bundle
		// and default paths.
		System.clearProperty( "PropertyFile" );
	}

	private String write( String name, String line ) throws Exception
	{
		// Gives back the new temp file's path, ready to pass as a file name.
		return Files.write( folder.newFile( name ).toPath(), line.getBytes() ).toString();
	}

	@Test
	public void namedFileIsReadAndWinsOverPropertyFile() throws Exception
	{
		System.setProperty( "PropertyFile", write( "system.properties", "source=system" ) );
		Properties properties = new TwineBallProperties().getProperties( write( "named.properties", "source=named" ) );
		assertEquals( "named", properties.getProperty( "source" ) );
	}

	@Test
	public void unreadableNamedFileGivesEmptyPropertiesAndError()
	{
		Properties properties = new TwineBallProperties().getProperties( new File( folder.getRoot(), "absent" ).getPath() );
		assertTrue( properties.isEmpty() );
		assertTrue( err.toString().contains( "Unable to open properties file" ) );
	}

	@Test
	public void propertyFileIsRead() throws Exception
	{
		System.setProperty( "PropertyFile", write( "system.properties", "source=system" ) );
		assertEquals( "system", new TwineBallProperties().getProperties().getProperty( "source" ) );
	}

	@Test
	public void bundleIsReadFromClasspath() throws Exception
	{
		write( "twineball.properties", "source=bundle" );
		URL classes = TwineBallProperties.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the loader from delegating, so this fresh copy of the class sees the
		// temp folder's twineball.properties. Because it is a distinct class, it must be used
		// through reflection.
		try( URLClassLoader loader = new URLClassLoader( new URL[] { classes, folder.getRoot().toURI().toURL() }, null ) )
		{
			Object reader = loader.loadClass( TwineBallProperties.class.getName() ).getConstructor().newInstance();
			Properties properties = ( Properties ) reader.getClass().getMethod( "getProperties" ).invoke( reader );
			assertEquals( "bundle", properties.getProperty( "source" ) );
		}
	}

	@Test
	public void defaultsWithoutBundle()
	{
		Properties properties = new TwineBallProperties().getProperties();
		assertEquals( "org.apache.derby.jdbc.EmbeddedDriver", properties.getProperty( "database.driver" ) );
		assertEquals( "jdbc:derby:twine;create=true", properties.getProperty( "database.url" ) );
		assertEquals( "true", properties.getProperty( "enable.tracing" ) );
		// Defaults here are expected only when neither PropertyFile nor a bundle is visible.
		assertTrue( err.toString().contains( "Using defaults" ) );
	}
}
