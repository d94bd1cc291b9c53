package ixraren;

/**
 * Placeholder for a glass pane; currently empty.
 */
public class RunningGlassPane {
    
}
