// Community section: parents sign in (a session cookie, kept in data.sessions), then read the
// discussion topics and surveys, post messages and submit survey responses, all kept in the data
// file. Flags are the texts "true" / "false", as the app stores them.
'use strict';
const crypto = require('crypto');

const now = () => new Date().toISOString().slice(0, 19);

// The signed-in parent of this request, or undefined.
function parent(ctx) {
  const username = (ctx.data.sessions || {})[ctx.cookies.community_session];
  return (ctx.data.parents || []).find((p) => p.username === username);
}

const refused = { status: 401, body: { error: 'not signed in' } };

module.exports = {
  // username, password -> {name, active} and the session cookie
  'POST /community/login': (ctx) => {
    const p = (ctx.data.parents || []).find((x) => x.username === ctx.params.username);
    if (!p || p.password !== ctx.params.password) return { status: 401, body: { error: 'wrong username or password' } };
    const token = crypto.randomBytes(16).toString('hex');
    ctx.data.sessions = ctx.data.sessions || {};
    ctx.data.sessions[token] = p.username;
    ctx.setCookie('community_session', token);
    return { name: p.name, active: p.active };
  },

  // -> {topics: [topic with messages], surveys: [survey with questions, completed by this parent]}
  'GET /community': (ctx) => {
    const p = parent(ctx);
    if (!p) return refused;
    const responses = ctx.data.survey_responses || [];
    return {
      topics: ctx.data.topics || [],
      surveys: (ctx.data.surveys || []).map((s) => Object.assign({}, s, {
        completed: String(responses.some((r) => r.survey === s.id && r.version === s.version && r.username === p.username)),
      })),
    };
  },

  // topic_id -> the topic with its messages
  'GET /community/topic': (ctx) => {
    if (!parent(ctx)) return refused;
    const topic = (ctx.data.topics || []).find((t) => t.id === Number(ctx.params.topic_id));
    return topic || { status: 404, body: { error: 'no such topic' } };
  },

  // topic_id, message -> the new message
  'POST /community/message': (ctx) => {
    const p = parent(ctx);
    if (!p) return refused;
    if (p.active !== 'true') return { status: 403, body: { error: 'account deactivated' } };
    const topic = (ctx.data.topics || []).find((t) => t.id === Number(ctx.params.topic_id));
    if (!topic) return { status: 404, body: { error: 'no such topic' } };
    const ids = ctx.data.topics.flatMap((t) => t.messages.map((m) => m.id));
    const message = { id: Math.max(0, ...ids) + 1, message: ctx.params.message, username: p.name,
      created_at: now(), modified_at: now() };
    topic.messages.push(message);
    topic.modified_at = message.created_at;
    return message;
  },

  // survey_id, version, answers -> {submitted: "true"}
  'POST /community/survey': (ctx) => {
    const p = parent(ctx);
    if (!p) return refused;
    const survey = (ctx.data.surveys || []).find((s) => s.id === Number(ctx.params.survey_id));
    if (!survey) return { status: 404, body: { error: 'no such survey' } };
    ctx.data.survey_responses = ctx.data.survey_responses || [];
    ctx.data.survey_responses.push({ survey: survey.id, version: Number(ctx.params.version),
      username: p.username, answers: ctx.params.answers, submitted_at: now() });
    return { submitted: 'true' };
  },
};
