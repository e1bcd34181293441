/*
 * Builds GeofenceViewModel instances for ViewModelProvider, passing in the shared repository and
 * whatever geofenceId the factory holds when create runs.
 */
package app.geofence;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.geofence.data.GeofenceRepository;
import app.geofence.data.RealmGeofenceRepository;

public class GeofenceViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    String geofenceId;
    GeofenceRepository repository;

    public GeofenceViewModelFactory(Application application, RealmGeofenceRepository repository) {

        super(application);
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // A requested class that GeofenceViewModel can be assigned to gets a new instance; any
        // other class raises IllegalArgumentException.
        if (modelClass.isAssignableFrom(GeofenceViewModel.class))
            return (T) new GeofenceViewModel(repository, geofenceId);
        throw new IllegalArgumentException("GeofenceViewModel not found");
    }
}
