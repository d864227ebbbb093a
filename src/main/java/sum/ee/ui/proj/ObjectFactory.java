/*
 * JAXB registry that creates empty Projects, Project and Runs objects for this package's binding
 * context.
 */
package sum.ee.ui.proj;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Projects.Project createProjectsProject () {
        return new Projects.Project ();
    }

    public Projects.Project.Runs createProjectsProjectRuns () {
        return new Projects.Project.Runs ();
    }

    public Projects createProjects () {
        return new Projects ();
    }

}
