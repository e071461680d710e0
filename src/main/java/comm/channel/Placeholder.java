/*
 * Empty class with only a no-argument constructor.
 */
package comm.channel;

class Placeholder {

    public Placeholder() {

    }

}
