// The school's content, as the app's UtilityFragment asks for it: each path answers the list kept
// under the same key in the data file (the marquee text under "marquee"). An item's fields are
// named as the app's columns, and "tags" lists the ids of its tags.
'use strict';

const list = (key) => ({ data }) => data[key] || [];

module.exports = {
  'GET /tags': list('tags'),
  'GET /events': list('events'),
  'GET /notices': list('notices'),
  'GET /tasks': list('tasks'),
  'GET /info': list('info'),
  'GET /alerts': list('alerts'),
  'GET /marquee': ({ data }) => ({ text: data.marquee || '' }),
};
