/*
 * Throws LoginRequiredException as soon as any page line contains "/login/", telling the caller a
 * login is needed.
 */
package de.obnoro.photography.web.zoonar;

import de.obnoro.photography.web.CheckLoginParser;
import de.obnoro.photography.web.LoginRequiredException;

public class ZoonarCheckLoginParser extends CheckLoginParser {

    @Override
    public void parseLine(String s) throws Exception {
        if (s.indexOf("/login/") >= 0) {
            throw new LoginRequiredException();
        }
    }

}
