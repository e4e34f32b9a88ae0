/*
 * Checks how the JavaPOS loader turns jpos.xml entries into device services. A known logical name
 * opens and reports its service version. A copied entry with its service class removed makes open
 * fail with JPOS_E_NOSERVICE.
 */
package com.solvono.javapos.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

public class ServiceFactoryTest
{
	@Test
	public void jposXmlEntryMakesItsServiceClass() throws Exception
	{
		Scanner scanner = new Scanner();
		scanner.open("MetroScanFUSBv19");
		// JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1009000 is 1.9.0.
		assertEquals(1009000, scanner.getDeviceServiceVersion());
		scanner.close();
	}

	@Test
	public void entryWithoutServiceClassGivesNoService() throws Exception
	{
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		// The entry is copied and then changed, so the registered MetroScanRS232v110 entry keeps
		// its service class for the other tests that share this loader's registry.
		JposEntry entry = ((SimpleEntry) registry.getJposEntry("MetroScanRS232v110")).copy();
		entry.modifyPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME, "NoServiceClass");
		entry.removeProperty(JposEntry.SERVICE_CLASS_PROP_NAME);
		registry.addJposEntry(entry);
		try
		{
			// With no service class to build, open has to throw before it returns a usable
			// control.
			new Scanner().open("NoServiceClass");
			fail();
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
		}
	}
}
