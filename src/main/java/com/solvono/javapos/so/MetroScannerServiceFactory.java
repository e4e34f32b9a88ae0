/*
 * Loads the scanner service class named by the entry's serviceClass property and creates it
 * through its public no-argument constructor. The entry is handed to the new instance before it
 * goes back to the JavaPOS loader.
 */
package com.solvono.javapos.so;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * A factory that creates the scanner Service from the 'serviceClass' property.
 */
public class MetroScannerServiceFactory implements JposServiceInstanceFactory
{
   public JposServiceInstance createInstance(String logicalName, JposEntry jposEntry)
         throws JposException
   {
      // A missing property is reported as JPOS_E_NOSERVICE before any reflection is attempted.
      if (!jposEntry.hasPropertyWithName("serviceClass")) {
         throw new JposException(JposConst.JPOS_E_NOSERVICE, "The JposEntry does not "
               + "contain the 'serviceClass' property");
      }

      JposServiceInstance serviceInstance = null;
      try
      {
         String serviceClassName = (String)jposEntry.getPropertyValue("serviceClass");
         Class serviceClass = Class.forName(serviceClassName);
         Class[] params = { };
         Constructor ctor = serviceClass.getConstructor(params);
         serviceInstance = (JposServiceInstance)ctor.newInstance(params);
         // The instance must also be a MetroDevice17; otherwise this cast throws and is reported
         // like any other failure.
         MetroDevice17 deviceService = (MetroDevice17)serviceInstance;
         deviceService.setJposEntry(jposEntry);

      }
      catch (Exception e)
      {
         // Class lookup, constructor, instantiation and cast errors all end here, and the cause is
         // kept.
         throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service instance", e);

      }
      return serviceInstance;
   }
}
