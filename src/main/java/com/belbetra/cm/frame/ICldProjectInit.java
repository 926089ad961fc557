/*
 * Contract for project-specific startup: filling a mode map and supplying init parameters.
 */
package com.belbetra.cm.frame;

import java.util.HashMap;

public interface ICldProjectInit {
    
    public void initModeMap(HashMap<String, Class<?>> modeMap);
    
    public CldProjectParam getInitParams();
    
}
