// Stand-in for a Fabric kit (crash reporting is a cloud service, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
