package util;

import java.util.ServiceConfigurationError;

/**
 * Instantiates a provider of class service from the given class.
 */
public final class ProviderFactory
{
	public static <T> T instantiate(Class<?> clazz, Class<T> service)
	{
		try
		{
			// The class needs a public no-argument constructor. A class that is not a subtype of
			// service also ends in the error below.
			return clazz.asSubclass(service).getConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new ServiceConfigurationError("Provider " + clazz.getName() + " could not be instantiated.", e);
		}
	}
}
