package database;

/**
 * A building (apartment) topic: the columns of a neighbourhood topic (ChatZipTopicPeople), in the
 * table topic_intra_building.
 */
public class ChatApartmentTopicPeople extends ChatZipTopicPeople {

	public ChatApartmentTopicPeople() {
		setTABLE_TOPIC("topic_intra_building");
	}
}
