/*
 * Container widget whose component is a JPanel with a GridBagLayout by default; setLayout can
 * replace that layout. addWidget puts each child's component into the panel and turns the child's
 * declared constraints into layout constraints through a converter that
 * ConstraintsConverterFactory picks for the panel's layout.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.xmlpanel.layout.ConstraintsConverter;
import de.zalririo.tools.xmlpanel.layout.ConstraintsConverterFactory;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.xml.sax.SAXException;

/**
 * Container to group output-parts together.
 * Using a GridBagLayout, this can be used inside tables.
 * Following attributes will be ignored: prompt, default
 * 
 */
public class PanelWidget extends ContainerWidget
{
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#createComponent()
    */
   public void createComponent()
   {
      component = new JPanel();
      ((JPanel)component).setLayout( new GridBagLayout() );
   }

   /**
    * Sets the layout manager of the panel.
    */
   public void setLayout( Object layout ) throws SAXException
   {
      ((JPanel)component).setLayout( (LayoutManager)layout );
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.ContainerWidget#addWidget(de.zalririo.tools.xmlpanel.widgets.Widget)
    */
   public void addWidget( Widget widget ) throws SAXException
   {
	  // A child whose component is not an AWT Component is skipped without any error.
	  if ( widget.getComponent() instanceof Component )
	  {
		 if ( widget.getConstraints() != null )
		 {
			// The converter is chosen once, from the layout in place when the first constrained
			// child is added, so setLayout must be called before that; failures from the factory
			// are wrapped in SAXException.
			if ( constraintsConverter == null )
			{
			   try
			   {
				  Object layout = ((JPanel)component).getLayout();
				  constraintsConverter = ConstraintsConverterFactory.createConverter( layout );
			   }
			   catch ( Exception ex )
			   {
				  throw new SAXException( ex );
			   }
			}

			Object contraints = constraintsConverter.convertConstraints( widget.getConstraints() );
						
			((JPanel)component).add( (Component)widget.getComponent(), contraints );
		 }
		 else
		 {
			((JPanel)component).add( (Component)widget.getComponent() );
		 }
      }
   }

   /**
    * Stays null until the first child with constraints is added.
    */
   protected ConstraintsConverter constraintsConverter;
}
