package cern.nxcals.api.extraction.data.builders.fluent;

import lombok.NonNull;

public class PropertyStage<T> extends Stage<DeviceStageLoop<T>, T> {

    PropertyStage(QueryData<T> data) {
        super(data);
    }

    /**
     * Add a properties to fetch the values for.
     *
     * @param property property name
     * @return {@link DeviceStageLoop}
     */
    public DeviceStageLoop<T> property(@NonNull String property) {
        // This is stored under the fixed "property" key of the entity still open, alongside
        // whatever criteria that entity already holds.
        data().addProperty(property, false);
        return new DeviceStageLoop<>(data());
    }

    /**
     * Add a "like" corresponding to {@link #property(String)}
     *
     * @param property property name
     * @return {@link DeviceStageLoop}
     */
    public DeviceStageLoop<T> propertyLike(@NonNull String property) {
        data().addProperty(property, true);
        return new DeviceStageLoop<>(data());
    }
}
