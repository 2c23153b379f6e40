// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapWorld, used only by this headless build.
package de.bluecolored.bluemap.api;

import java.util.Collection;

public interface BlueMapWorld {
    Collection<BlueMapMap> getMaps();
}
