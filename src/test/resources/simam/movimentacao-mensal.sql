-- Monthly movement of entidade {E} in {Y}-{M}: debt A (launched on day 5) with parcels paid (1),
-- cancelled as a deduction (2), cancelled as a reversal of the launch (3) and paid with a discount
-- (7); debt B (launched before the month, inscribed in dívida ativa on day 15) with parcels paid
-- (4), cancelled (5) and reversed from the dívida ativa book (6). Later in the month the payments
-- of 1 and 4 and the cancellations of 2 and 5 are reversed. Ids are {B}+n.
INSERT INTO tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, datainclusao, datacontabilizacao, constituido, parcelado, reparcelado) VALUES
  ({B} + 1, {E}, {Y}, 1, {B}, 1, 1, {B}, DATE '{Y}-{M}-05', DATE '{Y}-{M}-05', 'S', 'N', 'N'),
  ({B} + 2, {E}, {Y}, 1, {B}, 1, 2, {B}, DATE '{Y}-01-10', DATE '{Y}-01-10', 'S', 'N', 'N');
INSERT INTO tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, situacaodebito, situacaolegal, datalancamento, datavencimento, datadividaativa) VALUES
  ({E}, {Y}, 1, {B}, 1, 1, 1, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-20', NULL),
  ({E}, {Y}, 1, {B}, 1, 1, 2, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-20', NULL),
  ({E}, {Y}, 1, {B}, 1, 1, 3, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-20', NULL),
  ({E}, {Y}, 1, {B}, 1, 1, 7, {B}, 0, DATE '{Y}-{M}-05', DATE '{Y}-{M}-20', NULL),
  ({E}, {Y}, 1, {B}, 1, 2, 4, {B}, 1, DATE '{Y}-01-10', DATE '{Y}-01-31', DATE '{Y}-{M}-15'),
  ({E}, {Y}, 1, {B}, 1, 2, 5, {B}, 1, DATE '{Y}-01-10', DATE '{Y}-01-31', DATE '{Y}-{M}-15'),
  ({E}, {Y}, 1, {B}, 1, 2, 6, {B}, 1, DATE '{Y}-01-10', DATE '{Y}-01-31', DATE '{Y}-{M}-15');
INSERT INTO tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) VALUES
  ({B} + 1, {E}, {Y}, 1, {B}, 1, 1, 1, 'IPTU', 100.00, 100.00),
  ({B} + 2, {E}, {Y}, 1, {B}, 1, 1, 2, 'IPTU', 50.00, 50.00),
  ({B} + 3, {E}, {Y}, 1, {B}, 1, 1, 3, 'IPTU', 80.00, 80.00),
  ({B} + 7, {E}, {Y}, 1, {B}, 1, 1, 7, 'IPTU', 40.00, 40.00),
  ({B} + 4, {E}, {Y}, 1, {B}, 1, 2, 4, 'IPTU', 200.00, 200.00),
  ({B} + 5, {E}, {Y}, 1, {B}, 1, 2, 5, 'IPTU', 60.00, 60.00),
  ({B} + 6, {E}, {Y}, 1, {B}, 1, 2, 6, 'IPTU', 30.00, 30.00);

-- Payments of parcels 1 (day 20), 7 (day 22, with a discount of 4.00) and 4 (day 28).
INSERT INTO tribpagamento (entidade, exerciciopagamento, pagamento, datapagamento, datalancamento, valorpago) VALUES
  ({E}, {Y}, {B} + 1, DATE '{Y}-{M}-20', DATE '{Y}-{M}-20', 110.00),
  ({E}, {Y}, {B} + 7, DATE '{Y}-{M}-22', DATE '{Y}-{M}-22', 36.00),
  ({E}, {Y}, {B} + 4, DATE '{Y}-{M}-28', DATE '{Y}-{M}-28', 210.00);
INSERT INTO tribpagamentobloqueto (idpagamentobloqueto, entidade, exerciciopagamento, pagamento, motivodesconto) VALUES
  ({B} + 1, {E}, {Y}, {B} + 1, NULL),
  ({B} + 7, {E}, {Y}, {B} + 7, {B} + 3),
  ({B} + 4, {E}, {Y}, {B} + 4, NULL);
INSERT INTO tribpagamentodebito (idpagamentobloqueto, iddebitoparcelareceita, valorprincipal, valorjuros, valormulta, valorcorrecao, valorpago, valordevolvido, estorno) VALUES
  ({B} + 1, {B} + 1, 100.00, 5.00, 2.00, 3.00, 110.00, 0, 'N'),
  ({B} + 7, {B} + 7, 36.00, 0, 0, 0, 36.00, 0, 'N'),
  ({B} + 4, {B} + 4, 200.00, 0, 0, 10.00, 210.00, 0, 'N');

-- Cancellations of parcels 2 (day 10, remission), 3 (day 12, launch reversed) and 5 (day 26, in
-- dívida ativa); those of 2 and 5 are reversed on days 29 and 31.
INSERT INTO tribcancelamentodebito (entidade, exercicio, idcancelamento, datacancelamento, portributo, usuario) VALUES
  ({E}, {Y}, 1, DATE '{Y}-{M}-10', 'N', 'teste'),
  ({E}, {Y}, 2, DATE '{Y}-{M}-12', 'N', 'teste'),
  ({E}, {Y}, 3, DATE '{Y}-{M}-26', 'N', 'teste');
INSERT INTO tribcancelamentodebitoitem (entidade, exercicio, idcancelamento, iddebitoparcelareceita, valor, valorjuros, valormulta, valorcorrecao, situacaolegal, motivodesconto, estornado, dataestorno) VALUES
  ({E}, {Y}, 1, {B} + 2, 50.00, 0, 0, 0, 0, {B} + 1, 'S', DATE '{Y}-{M}-29'),
  ({E}, {Y}, 2, {B} + 3, 80.00, 0, 0, 0, 0, {B} + 2, 'N', NULL),
  ({E}, {Y}, 3, {B} + 5, 60.00, 0, 0, 0, 1, {B} + 1, 'S', DATE '{Y}-{M}-31');

-- Reversals of the payments of parcels 1 (day 30) and 4 (day 31).
INSERT INTO tribestornopagamento (entidade, exercicio, estorno, dataestorno, motivoestorno, usuario, entidadepagamento, exerciciopagamento, pagamento, reabilitado) VALUES
  ({E}, {Y}, 1, DATE '{Y}-{M}-30', 'Pagamento em duplicidade', 'teste', {E}, {Y}, {B} + 1, 'N'),
  ({E}, {Y}, 2, DATE '{Y}-{M}-31', 'Pagamento sem compensação', 'teste', {E}, {Y}, {B} + 4, 'N');
INSERT INTO tribestornopagamentoitem (entidade, exercicio, estorno, sequencia, idpagamentobloqueto, iddebitoparcelareceita) VALUES
  ({E}, {Y}, 1, 1, {B} + 1, {B} + 1),
  ({E}, {Y}, 2, 1, {B} + 4, {B} + 4);

-- Parcel 6 taken off the dívida ativa book on day 27.
INSERT INTO triblivro (entidade, exercicio, livro, englobaparcelas) VALUES ({E}, {Y}, 1, 'N');
INSERT INTO triblivroregistro (entidade, exercicio, livro, sequencia) VALUES ({E}, {Y}, 1, 1);
INSERT INTO triblivroparcelatributo (entidade, exercicio, livro, sequencia, iddebitoparcelareceita, valor) VALUES ({E}, {Y}, 1, 1, {B} + 6, 30.00);
INSERT INTO triblivroestorno (id, dataestorno, usuario) VALUES ({B} + 1, DATE '{Y}-{M}-27', 'teste');
INSERT INTO triblivroestornoparcelatributo (id, idlivroestorno, entidade, exercicio, livro, sequencia, iddebitoparcelareceita, motivocancelamento) VALUES
  ({B} + 1, {B} + 1, {E}, {Y}, 1, 1, {B} + 6, {B} + 2);
