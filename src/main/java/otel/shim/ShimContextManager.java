/*
 * Static entry point that picks one l_2 and forwards rootContext, getSpan and withSpan to it. If
 * the OpenTelemetry context manager class can't be found through l_2's class loader, the failure
 * is logged at FINE and DefaultContextManager is used instead.
 */
package otel.shim;

import java.util.logging.Level;
import java.util.logging.Logger;

import z9.k_2;
import z9.l_2;
import z9.q_2;

public class ShimContextManager 
{
    private static final Logger logger = Logger.getLogger(ShimContextManager.class.getName());

	/**
	 * Chosen once during class initialization; Class.forName with true also initializes the found
	 * class, and errors other than ClassNotFoundException escape initialization.
	 */
	private static final l_2 contextManager = loadManager(l_2.class.getClassLoader());
	
	
	private ShimContextManager() {}
	
	public static k_2 rootContext() {
		return ShimContextManager.contextManager.b();
	}
	
	public static q_2 getSpan(k_2 context) {
		return ShimContextManager.contextManager.c(context);
	}
	
	 /**
	  * Loads the OpenTelemetry context manager if its class is available, else the built-in one.
	  */
	 private static l_2 loadManager(ClassLoader classLoader) {
		    try {
		      return y9.a_2.a(
		          Class.forName("io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader),
		          l_2.class);
		      
		    } catch (ClassNotFoundException ex) {
		      // the class is missing, so fall back to the built-in implementation
		      logger.log(
		          Level.FINE,
		          "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.",
		          ex);
		      return new DefaultContextManager();
		    } 
		  }

 		public static k_2 withSpan(k_2 context, q_2 span) {
 			return ShimContextManager.contextManager.a(context, span);
 		}

		
		
}
