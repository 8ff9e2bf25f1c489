/*
 * Stand-in for the platform's API: the real jar can't be had, so this plain type lets rules that
 * use an application be linted. Replace it with the platform's own jars in bsh-lib.
 */
package branobex.object;

public interface Application
{
    String getName();
}
